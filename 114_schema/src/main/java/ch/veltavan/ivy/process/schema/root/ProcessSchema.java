/*
 * Root of a process document: the Jackson property order writes $schema, id, kind, config,
 * elements and layout first, and the constructor requires an id and kind that stay final
 * afterwards. Config, the element list, layout and docs start as empty objects, so a fresh
 * instance has no null there, while schema and description start null. Getters hand back the
 * stored list and map themselves, so callers change the instance by editing them. equals and
 * hashCode cover all eight fields.
 */
package ch.veltavan.ivy.process.schema.root;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.schema.element.NodeSchema;
import ch.veltavan.ivy.process.schema.visual.LayoutSchema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.validation.constraints.Pattern;

@JsonPropertyOrder({
  "$schema",
  "id",
  "kind",
  "config",
  "elements",
  "layout"
})
public class ProcessSchema implements ElementContainer {

	// The value must end in /process/<version>/process.json with a version of at least two
	// characters starting with a digit: .../process/12.0.0/process.json matches, while
	// .../process/9/process.json fails because the second part needs one more digit or dot.
	@Pattern(regexp = ".*/process/[0-9]+[\\.0-9]+/process\\.json$")
	@JsonProperty(value = "$schema", required = true)
	private String schema;

	// The pattern accepts 16 or more characters from A-F and 0-9, so a lowercase id or one of 15
	// characters fails validation.
	@JsonProperty(required = true)
	@JsonPropertyDescription(value = "Unique ID of 16 uppercase letters (A-F) or numbers")
	@Pattern(regexp = "^[A-F0-9]{16,}$")
	private final String id;

	private final ProcessKind kind;
  @JsonProperty(required = true)
	private ProcessConfigSchema config = new ProcessConfigSchema();
  private List<NodeSchema> elements = new LinkedList<>();
  private LayoutSchema layout = new LayoutSchema();

	private String description;
	private Map<String, String> docs = new LinkedHashMap<>();

	public ProcessSchema(String id) {
		// Defaults the kind to NORMAL.
		this(id, ProcessKind.NORMAL);
	}

	public ProcessSchema(String id, ProcessKind kind) {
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
    return this.config;
  }
  public void setConfig(ProcessConfigSchema config) {
    this.config = config;
  }

  @Override
  public List<NodeSchema> getElements() {
    return elements;
  }
  @Override
  public void setElements(List<NodeSchema> elements) {
    this.elements = elements;
  }

	@Override
	public LayoutSchema getLayout() {
		return this.layout;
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
		// Comparing getClass means a subclass instance never equals a plain ProcessSchema.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ProcessSchema other = (ProcessSchema) obj;
		if (Objects.equals(this.schema, other.schema)
						&& Objects.equals(this.id, other.id)
						&& Objects.equals(this.kind, other.kind)
            && Objects.equals(this.config, other.config)
						&& Objects.equals(this.elements, other.elements)
						&& Objects.equals(this.layout, other.layout)
						&& Objects.equals(this.description, other.description)
						&& Objects.equals(this.docs, other.docs)) {
			return true;
		}
		return false;
	}

}
