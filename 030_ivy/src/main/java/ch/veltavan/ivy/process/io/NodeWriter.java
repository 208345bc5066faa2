/*
 * Wraps a Jackson ObjectNode as a mutable builder for one JSON object, either fresh or reusing an
 * existing object so that writes land in it. Fields are set directly, as multi-text through
 * JMultiText, or through FieldWriter handles that can also move a field to the front. getJson
 * reports an empty object as absent.
 */
package ch.veltavan.ivy.process.io;

import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class NodeWriter {

  private static final JsonNodeFactory j = JsonNodeFactory.instance;

  public final ObjectNode jNode;

  /**
   * Anything that is not an ObjectNode (null, arrays, scalars) gets a new empty object instead; an
   * existing object is written to in place.
   */
  public static NodeWriter appendOrCreate(JsonNode existing) {
    NodeWriter in = new NodeWriter();
    if (existing instanceof ObjectNode) { // append to existing ...
      in = new NodeWriter((ObjectNode) existing);
    }
    return in;
  }

  public NodeWriter() {
    this(j.objectNode());
  }

  public NodeWriter(ObjectNode jNode) {
    this.jNode = jNode;
  }

  public Optional<JsonNode> getJson() {
    if (jNode.isEmpty()) {
      return Optional.empty();
    }
    return Optional.of(jNode);
  }

  public void setText(String field, String value) {
    // The field is set only when JMultiText yields a value; otherwise any earlier value stays.
    new JMultiText().toJson(value).ifPresent(val -> jNode.set(field, val));
  }

  public void set(String field, JsonNode value) {
    jNode.set(field, value);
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
      this.write(j.textNode(value));
    }

    // writes the field before all existing ones
    public void writeFirst(JsonNode value) {
      // The output order is the insertion order, so the object is rebuilt: the other fields are
      // copied (the copy is needed because removeAll clears this very node), it is cleared, the
      // field is written, and the rest are added back; {a,b,id} becomes {id,a,b}.
      var existing = jNode.deepCopy();
      existing.remove(field);
      jNode.removeAll();
      write(value);
      jNode.setAll(existing);
    }

    public void writeFirst(String value) {
      writeFirst(j.textNode(value));
    }
  }

  @Override
  public String toString() {
    return jNode.toPrettyString();
  }
}
