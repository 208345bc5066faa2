/*
 * Writes fields into a Jackson ObjectNode, either a new empty one or an existing object updated in
 * place. FieldWriter is an inner class bound to one field name of the enclosing jNode. Its
 * writeFirst rebuilds the object so that field comes first.
 */
package ch.veltavan.ivy.process.io;

import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;

import java.util.Optional;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.JsonNodeFactory;
import tools.jackson.databind.node.ObjectNode;

/**
 * Json Object Node Writer updating a field
 */
public class NodeWriter {

  private final static JsonNodeFactory j = JsonNodeFactory.instance;

  public final ObjectNode jNode;

  /**
   * Input that is not an ObjectNode (null, an array, text) is ignored and a new empty object is
   * used. An existing object is wrapped, not copied, so writes change the caller's node.
   */
  public static NodeWriter appendOrCreate(JsonNode existing) {
    NodeWriter in = new NodeWriter();
    if (existing instanceof ObjectNode) {
      in = new NodeWriter((ObjectNode)existing);
    }
    return in;
  }

  public NodeWriter() {
    this(j.objectNode());
  }

  public NodeWriter(ObjectNode jNode) {
    this.jNode = jNode;
  }

  /**
   * An object with no fields is reported as absent, so callers can skip writing it.
   */
  public Optional<JsonNode> getJson() {
    if (jNode.isEmpty()) {
      return Optional.empty();
    }
    return Optional.of(jNode);
  }

  /**
   * The field is set only when JMultiText yields a value; otherwise any earlier value for the
   * field stays.
   */
  public void setText(String field, String value) {
    new JMultiText().toJson(value).ifPresent(val -> jNode.set(field, val));
  }

  public void set(String field, JsonNode value) {
    jNode.set(field, value);
  }

  public void setAll(ObjectNode other) {
    jNode.setAll(other);
  }

  public FieldWriter field(String field) {
    return new FieldWriter(field);
  }

  public class FieldWriter {

    private final String field;

    public FieldWriter(String field) {
      this.field = field;
    }

    public void write(JsonNode value) {
      jNode.set(field, value);
    }

    public void write(String value) {
      write(j.stringNode(value));
    }

    /**
     * writes the given value as the first
     * key of the object
     */
    public void writeFirst(JsonNode value) {
      // Relies on ObjectNode keeping insertion order. For example, {a:1,b:2} with writeFirst("b",
      // 3): the copy becomes {a:1}, the node is cleared, b=3 is set, then a is re-added, giving
      // {b:3,a:1}.
      ObjectNode existing = jNode.deepCopy();
      existing.remove(field);
      jNode.removeAll();
      write(value);
      jNode.setAll(existing);
    }

    /**
     * writes the given value as the first
     * key of the object
     */
    public void writeFirst(String value) {
      writeFirst(j.stringNode(value));
    }
  }

  @Override
  public String toString() {
    return jNode.toPrettyString();
  }

}
